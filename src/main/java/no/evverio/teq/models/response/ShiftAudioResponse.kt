package no.evverio.teq.models.response

class ShiftAudioResponse {
    /**
     * An empty string here means there is no audio for that position.
     */
    var url: String = ""
}
