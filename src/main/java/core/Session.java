package core;

/**
 * A session, as session.SessionRegistry keys its data by it.
 */
public interface Session
{
}
