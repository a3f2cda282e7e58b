/*
 * Callbacks keyed by an int state key: loaded bytes, a local-versus-server conflict, an error
 * status code, or deletion.
 */
package jp.dorrevex.lib.manager.listener;

public interface GoogleStateListener {
	void googleStateLoaded(int stateKey, byte[] localData);
	void googleStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);
	void googleStateError(int stateKey, int statusCode, byte[] localData);
	void googleStateDeleted(int stateKey);
}
