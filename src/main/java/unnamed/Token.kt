package unnamed

/**
 * The session's access token, sent as the Bearer token of each ZalmeLia request.
 */
class Token(var value: String)
