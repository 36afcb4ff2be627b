package com.google.anqroid.youtube.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The timed lines of one caption track, looked up by playback position.
 */
public final class Subtitle implements Serializable {

  private static final class Line implements Serializable {
    final int startMs;
    final int endMs;
    final String text;

    Line(int startMs, int endMs, String text) {
      this.startMs = startMs;
      this.endMs = endMs;
      this.text = text;
    }
  }

  /** Sorted by start. */
  private final List<Line> lines;

  private Subtitle(List<Line> lines) {
    this.lines = lines;
  }

  /**
   * Returns the text shown at the given position: that of the last line starting at or before it,
   * if the line has not ended yet; else null.
   */
  public String getTextAt(int ms) {
    int low = 0;
    int high = lines.size() - 1;
    Line found = null;
    while (low <= high) {
      // The unsigned shift halves the sum correctly even if low + high overflows int.
      int middle = (low + high) >>> 1;
      Line line = lines.get(middle);
      // A match moves low past it, so the search ends on the last line starting at or before ms.
      // Collections.sort is stable, so among lines with equal starts the one added last wins.
      if (line.startMs <= ms) {
        found = line;
        low = middle + 1;
      } else {
        high = middle - 1;
      }
    }
    // An empty track, or ms before the first start, leaves found null and gives null.
    return found != null && ms < found.endMs ? found.text : null;
  }

  /** Builds a {@link Subtitle} from lines in any order. */
  public static final class Builder {
    private final List<Line> lines = new ArrayList<Line>();

    /** Adds a line shown from startMs until just before endMs. */
    public Builder addLine(int startMs, int endMs, String text) {
      lines.add(new Line(startMs, endMs, text));
      return this;
    }

    public Subtitle build() {
      // Sorting a copy leaves the builder's list untouched, so more lines can be added and build
      // called again.
      List<Line> sorted = new ArrayList<Line>(lines);
      Collections.sort(sorted, new Comparator<Line>() {
        @Override
        public int compare(Line a, Line b) {
          return Integer.compare(a.startMs, b.startMs);
        }
      });
      return new Subtitle(sorted);
    }
  }
}
