package app.classifier

/** The verdict of a whole frame in which mosaic (pixelated, censoring) blocks were found. */
object FlaggedVerdict
