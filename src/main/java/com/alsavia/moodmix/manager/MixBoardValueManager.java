/*
 * Holds two private int constants, a minimum of 10 and a total of 100.
 */
package com.alsavia.moodmix.manager;

public class MixBoardValueManager {

    private final int MIN_BOARD_VALUE = 10;

    private final int TOTAL_OF_BORD_VALUES = 100;

}
