/*
 * Declares a callback that takes a toolbar title and two int values.
 */
package kr.co.mitetia.photoapp;

public interface ToolbarListener {
    public void setToolbar(String title, int left, int right);
}
