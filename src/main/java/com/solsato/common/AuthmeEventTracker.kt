/*
 * Groups the enumerations that name tracking values: user actions, result descriptions such as
 * card and face detection outcomes, upload progress and timeouts, and capture events per document
 * type and side or per liveness step. It also names the feature in use and the screen state.
 */
package com.solsato.common

class AuthmeEventTracker {
    enum class Action {
        Show, BtnClose, BtnStart, InitError, Start, Confirm, Retry, Complete,
    }

    enum class Description {
        NoCard, WrongCardType, PositionNotMatch, CardThicknessFailed,
        Reflective, Blur, Pass, NotAligned, NeedMoreFrame, Error,
        UploadingStart, UploadingEnd, Timeout, Failed, NoFace,
        FaceNotAtCenter, FaceTooSmall, FaceTooLarge, NeedFaceToCamera,
        FaceMasked, NeedOpenMouth, NeedCloseMouth, NeedSmile,
        NeedOpenEyes, Complete, CardCutByCamera, CardNotInROI, CardTooSmall, NeedDeformationFrontal,
        NeedDeformationLeft, NeedDeformationRight, NeedDeformationUp, NeedDeformationDown,
        NeedHoldCard, StagePass, Undefined, Gray, AntiFraudFeatureDetect, Motion,
    }

    /**
     * Document events pair a card type with Front and Back sides; the liveness events cover the
     * passive check and each active motion.
     */
    enum class Event {
        None, SelectCardTypeAndCountry, TWID, TWIDFraud, TWIDFront, TWIDBack,
        TWDriverLicense, TWDriverLicenseFront, TWDriverLicenseBack, TWHealthCard, TWHealthCardFront, TWHealthCardBack,
        Passport, PassportFront, ResidencePermit, ResidencePermitFront, ResidencePermitBack, Passive, OpenMouth,
        CloseMouth, Smile, Scale, Done
    }

    enum class Feature {
        None, OCRFraud, OCR, SelectCardTypeAndCountry, LivenessPassive, LivenessActive
    }

    /**
     * Reordering or renaming constants changes ordinal() and name() for any code that stores or
     * sends them.
     */
    enum class View {
        None, Info, Init, Aligning,
        Start, Up, Down, Left, Right, Running,
        Confirm,
        Select
    }
}
