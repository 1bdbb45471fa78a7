package nim;

/**
 * Marker interface for the strategies used by the computer player.
 * 
 */
public interface ComputerStrategy extends NimStrategy
{
}
