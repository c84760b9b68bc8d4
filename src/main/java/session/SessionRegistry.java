/*
 * Contract for registering sessions and finding their data, plus an identifier, an active flag and
 * the current session.
 */
package session;

import java.util.HashMap;

import core.Session;
import core.SessionData;
import ids.Identifier;

public interface SessionRegistry
{
    void register(Session session);

    SessionData lookup(Session session);

    Identifier getId();

    boolean isActive();

    Session currentSession();

    HashMap<Session, SessionData> sessions();
}
