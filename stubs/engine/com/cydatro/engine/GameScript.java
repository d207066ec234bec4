/*
 * Stand-in for the game script's part of the engine: a short example of the calls the script makes.
 * Under Robolectric it starts the launcher Activity as the device does (RunningProgram), then calls
 * Helper and Manager in order, letting the main looper run after each call, and prints each call with its answer.
 * Run it with: mvn -q test -Dtest=GameScript
 */
package com.cydatro.engine;

import com.cydatro.RunningProgram;
import com.cydatro.adapter.Manager;
import com.cydatro.tool.Helper;

import org.junit.Test;

public class GameScript extends RunningProgram {

    private static void say(String call, String answer) {
        System.out.println(call + " -> " + answer);
        idle();
    }

    @Test
    public void play() {
        say("Helper.getVersion()", Helper.getVersion());
        say("Helper.getSourceId()", Helper.getSourceId());
        say("Manager.agreement()", Manager.agreement());
        say("Helper.pay(\"3\", \"A1001\", \"1\", \"host\", \"attach\", \"6.0\", \"60 gems\")",
                Helper.pay("3", "A1001", "1", "host", "attach", "6.0", "60 gems"));
        say("Helper.showShare(\"Metal Soldier\", \"Come and play \")", Helper.showShare("Metal Soldier", "Come and play "));
        say("Manager.deleteLaunchImage()", Manager.deleteLaunchImage());
    }
}
