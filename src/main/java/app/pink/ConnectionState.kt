/*
 * Lists the connection phases, with STARTING and STARTED flagged active and ENDING and END
 * inactive.
 */
package app.pink

enum class ConnectionState(val active: Boolean) {
    STARTING(true),
    STARTED(true),
    ENDING(false),
    END(false);

}
