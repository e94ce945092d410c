package messaging

/** The receiver of a call's outcome: the same listener that [app.dispatch.PayloadHandler] reports to. */
typealias BinaryReply = app.listener.BinaryReply
