// Stand-in for com.jaygoo.widget.SeekBar: the thumb of a RangeSeekBar stand-in, reporting its value.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar bar;

    SeekBar(RangeSeekBar bar) {
        this.bar = bar;
    }

    public float getProgress() {
        return bar.getValue();
    }
}
