package jp.dorrevex.lib.view.parts.listener;

import jp.dorrevex.lib.view.parts.Map;

/**
 * Area-put and move-commit callbacks report start and end cells, while mapMoving reports the
 * scroll position, uncommitted drag included.
 */
public interface MapListener {

    void mapClicked(int row, int col, int fieldNum, int itemNum);

    void mapPutAreaMove(Map.MapItem item, int startRow, int startCol, int endRow, int endCol);

    void mapPutAreaCommitStart(Map.MapItem item, int startRow, int startCol);

    void mapPutAreaCommitEnd(Map.MapItem item, int startRow, int startCol, int endRow, int endCol);

    void mapPutCommit(Map.MapItem item, int row, int col);

    void mapPutCancel(Map.MapItem item);

    void mapMoving(int scrollX, int scrollY);

    void mapMoveCommit(Map.MapValue value, int fromRow, int fromCol, int toRow, int toCol);

    void mapMoveCancel(Map.MapValue value);
}
