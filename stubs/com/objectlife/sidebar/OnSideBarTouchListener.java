// Stand-in for the touch listener of the objectlife SideBar (com.objectlife.sidebar), told by a
// SideBarView which index letter is under the finger.
package com.objectlife.sidebar;

public interface OnSideBarTouchListener {

    /**
     * The finger left the side bar on this letter.
     */
    void onLetterSelected(String letter);

    /**
     * The finger moved onto this letter; y is the letter's centre and total the side bar's height,
     * both in the side bar's pixels.
     */
    void onLetterChanged(String letter, int y, int total);

    /**
     * The side bar started (true) or stopped (false) being touched.
     */
    void onTouchStateChanged(boolean touching);
}
