/*
 * Produces the pieces of a split input lazily, one at a time. hasNext computes a piece only when
 * none is buffered, stores it in nextValue and marks the state READY. next hands that piece out
 * and resets the state to NOT_READY, so the following hasNext computes again. The computation
 * reads and advances the offset, limit, trimmer and empty-string settings kept on the split
 * subclass, so callers go through hasNext or next rather than setting state themselves.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class BufferedIterator<T> implements Iterator<T> {

    /**
     * hasNext switches on the ordinal of these constants, so their declaration order (READY 0,
     * NOT_READY 1, DONE 2) must not change.
     */
    public enum State {
        /** We have computed the next element and haven't returned it yet. */
        READY,

        /** We haven't yet computed or have already returned the element. */
        NOT_READY,

        /** We have reached the end of the data and are finished. */
        DONE,

        /** We've suffered an exception and are kaput. */
        FAILED,
    }

    public State state = State.NOT_READY;

    /**
     * Holds the piece computed by hasNext until next returns it. It is then cleared to null, so
     * the iterator keeps no reference to a returned piece.
     */
    public T nextValue;

    @Override
    public final boolean hasNext() {
        // A FAILED iterator throws IllegalStateException instead of answering.
        boolean z = state != State.FAILED;
        if (z) {
            State ordinal = this.state;

            switch (ordinal.ordinal()) {
                case 0:
                    return true;
                case 1:
                    // State is set to FAILED before computing, so an exception thrown during the
                    // search leaves the iterator FAILED, and later hasNext calls throw.
                    State i = State.FAILED;
                    this.state = i;
                    SplitConfig.SplitIterator vector = (SplitConfig.SplitIterator) this;
                    // next marks where the current piece starts; offset is -1 once the input is
                    // used up.
                    int next = vector.offset;
                    String value;
                    while (true) {
                        if (vector.offset != -1) {
                            SeparatorSplitIterator separatorIterator = (SeparatorSplitIterator) vector;
                            // Finds the next separator at or after offset. With no separator left,
                            // the piece runs to the end of the input and offset becomes -1.
                            // Example: input "a,,b", separator ',' and empty strings omitted. The
                            // first call finds index 1 and yields "a" with offset 2. The second
                            // finds index 2 and gets an empty piece, which it skips; it then finds
                            // no separator and yields "b". The third call sees offset -1 and
                            // reports DONE.
                            int t = separatorIterator.splitter.separator.indexIn(separatorIterator.sequence, vector.offset);
                            if (t == -1) {
                                t = vector.input.length();
                                vector.offset = -1;
                            } else {
                                vector.offset = t + 1;
                            }
                            int offset = vector.offset;
                            if (offset == next) {
                                int i2 = offset + 1;
                                vector.offset = i2;
                                if (i2 >= vector.input.length()) {
                                    vector.offset = -1;
                                }
                            } else {
                                int i3 = next;
                                // Trims matching characters from both ends of the piece [i3, t)
                                // before the emptiness check, so a piece made only of trim
                                // characters counts as empty.
                                while (i3 < t && vector.trimmer.matches(vector.input.charAt(i3))) {
                                    i3++;
                                }
                                while (t > i3 && vector.trimmer.matches(vector.input.charAt(t - 1))) {
                                    t--;
                                }
                                if (!vector.omitEmptyStrings || i3 != t) {
                                    int i4 = vector.limit;
                                    // limit counts the pieces still allowed; each returned piece
                                    // except the last lowers it by one.
                                    if (i4 == 1) {
                                        // last allowed piece takes the rest of the input
                                        t = vector.input.length();
                                        vector.offset = -1;
                                        while (t > i3 && vector.trimmer.matches(vector.input.charAt(t - 1))) {
                                            t--;
                                        }
                                    } else {
                                        vector.limit = i4 - 1;
                                    }
                                    value = vector.input.subSequence(i3, t).toString();
                                    break;
                                } else {
                                    // An omitted empty piece restarts the search from the offset
                                    // just past its separator.
                                    next = vector.offset;
                                }
                            }
                        } else {
                            this.state = State.DONE;
                            value = null;
                            break;
                        }
                    }
                    this.nextValue = (T) value;
                    // Only a found piece makes the state READY; reaching the end leaves DONE,
                    // returns false and leaves nextValue null.
                    if (this.state != State.DONE) {
                        this.state = State.READY;
                        return true;
                    }
                    return false;
                case 2:
                    return false;
                default:
                    return true;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public final T next() {

        // hasNext computes the piece when none is buffered, so next works without a prior hasNext
        // call.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Resetting to NOT_READY makes the following hasNext compute a new piece instead of
        // returning the same one again.
        state = State.NOT_READY;
        T result = this.nextValue;
        this.nextValue = null;
        return result;

    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

}
