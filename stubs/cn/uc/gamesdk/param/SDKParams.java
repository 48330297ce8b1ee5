package cn.uc.gamesdk.param;

import java.util.HashMap;

/** Stand-in for the UC game SDK's parameters: a String-to-Object map that takes null values. */
public class SDKParams extends HashMap<String, Object> {
}
