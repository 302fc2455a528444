package no.evverio.teq.features.feedback.comment

/**
 * View interface for feedback comments.
 *
 */
interface CommentMvpView {
    /**
     * Show the comment
     */
    fun showComment()

    /**
     * Click on ok
     */
    fun onOkClick()
}
