package com.telratro.constants;

/**
 * Groups the app's enums.
 */
public class WEnums {

    /**
     * Types of the in app popup to show
     */
    public enum PopupType {
        Achieve,
        Gift,
        Share,
        Record,
        Buy
    }

    /**
     * Types of the achievements
     */
    public enum AchieveTypes {
        /**
         * The order of these constants is the order code indexing by ordinal relies on.
         */
        OpenMessage,
        PlayMessage,
        TranslateMessage,
        CameraShot,
        /**
         * The spelling stays as written because it is the enum constant's name.
         */
        OpenVioce,
        ShareImage
    }

    /**
     * Types of the unity ad
     */
    public enum UnityType {
        CatVoice,
        CatCommand
    }

    /**
     * Types of the camera
     */
    public enum CameraMode {
        Profile,
        Share
    }
}
