package ids;

/**
 * The identifier of a session.SessionRegistry.
 */
public interface Identifier
{
}
