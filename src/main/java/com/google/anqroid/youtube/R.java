package com.google.anqroid.youtube;

public final class R {

  public static final class styleable {
    public static final int[] BasePagedView = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
    };

    public static final int[] Carousel = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001c, 0x7f01001d, 0x7f01001e
    };

    public static final int[] PagedGridView = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f01000c,
            0x7f01000d, 0x7f01000e
    };

    public static final int[] PagedListView = {
            0x7f01000a, 0x7f01000b
    };

    public static final int[] PlusOneButton = {
            0x01010095, 0x01010154, 0x7f010000, 0x7f010001,
            0x7f010002
    };

    public static final int[] StackButton = {
            0x7f01001f, 0x7f010020, 0x7f010021
    };

    public static final int[] TabRow = {
            0x7f01000f
    };
  }
}
