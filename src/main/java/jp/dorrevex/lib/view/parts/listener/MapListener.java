package jp.dorrevex.lib.view.parts.listener;

import jp.dorrevex.lib.view.parts.Map;

/**
 * Area-put and move-commit callbacks report start and end coordinates, while mapMoving reports
 * only the change as diffX and diffY.
 */
public interface MapListener {

    void mapClicked(int x, int y, int tileX, int tileY);

    void mapPutAreaMove(Map.MapItem map, int startX, int startY, int endX, int endY);

    void mapPutAreaCommitStart(Map.MapItem map, int tileX, int tileY);

    void mapPutAreaCommitEnd(Map.MapItem map, int startX, int startY, int endX, int endY);

    void mapPutCommit(Map.MapItem map, int tileX, int tileY);

    void mapPutCancel(Map.MapItem map);

    void mapMoving(int diffX, int diffY);

    void mapMoveCommit(Map.MapValue m, int startX, int startY, int endX, int endY);

    void mapMoveCancel(Map.MapValue m);
}
