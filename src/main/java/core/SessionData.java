package core;

/**
 * The data session.SessionRegistry keeps for a Session.
 */
public interface SessionData
{
}
