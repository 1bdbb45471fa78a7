package nim;

import java.io.Serializable;

/**
 * An abstract remote action message wrapper class, to
 * be extended in objects to contain a remote action, through
 * a network stream.
 **/
public abstract class RemoteAction implements Serializable {}
