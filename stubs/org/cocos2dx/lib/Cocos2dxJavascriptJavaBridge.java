// Stand-in for the Cocos2d-x script bridge: no script engine; it keeps, in order, and prints
// each script that the Java side hands to the game's script.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String script) {
        SCRIPTS.add(script);
        System.out.println("evalString: " + script);
    }
}
