/*
 * Lists six animation choices: none, four slide directions and a fade.
 */
package inapp;

public enum AnimationDirection {
    NONE, SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT, FADE_IN_OUT;
}
