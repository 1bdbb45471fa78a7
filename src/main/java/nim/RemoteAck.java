package nim;

/**
 * An acknowledgment sent by the client to the server once it has
 * set up its view of the model.
 **/
public class RemoteAck extends RemoteAction {}
