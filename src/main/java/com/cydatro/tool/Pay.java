/*
 * Interface for payment by product id, plus login and exit.
 */
package com.cydatro.tool;

public interface Pay {
    String pay(int pid);
    void exit();
    void login();
}
