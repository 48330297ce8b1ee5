package cn.uc.gamesdk.exception;

/** Stand-in for the UC game SDK's exception: a call was made before the SDK was initialised. */
public class AliNotInitException extends Exception {
}
