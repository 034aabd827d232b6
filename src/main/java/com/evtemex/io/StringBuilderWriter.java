package com.evtemex.io;

import java.io.Serializable;
import java.io.Writer;

/**
 * <p>Implementation of <code>Writer</code> that uses an internal
 * <code>StringBuilder</code> </p>
 */
public class StringBuilderWriter extends Writer implements Serializable {


    /**
     * StringBuilder is unsynchronized, and none of these methods take Writer's lock. Share an
     * instance across threads only with outside locking.
     */
    private final StringBuilder builder;

    /**
     * <p>Construct a new <code>StringBuilder</code> instance using the default
     * capacity. </p>
     */
    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * <p>Construct a new <code>StringBuilder</code> instance with the specified
     * capacity. </p>
     *
     * @param capacity the initial capacity of the underlying  <code>StringBuilder</code>
     */
    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }


    // --------------------------------------------------- Writer


    /**
     * <p>Append a single character to this Writer.</p>
     *
     * @param value The character to append
     * @return This writer instance
     */
    public Writer append(char value) {
        // For a null value, append(CharSequence) writes the text "null", because StringBuilder
        // does. write(String) instead skips null.
        builder.append(value);
        return this;
    }

    /**
     * <p>Append a character sequence to this Writer.</p>
     *
     * @param value The character to append
     * @return This writer instance
     */
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    /**
     * <p>Append a portion of a character sequence to the <code>StringBuilder</code>. </p>
     *
     * @param value     The character to append
     * @param start     The index of the first character
     * @param end       The index of the last character + 1
     * @return This writer instance
     */
    public Writer append(CharSequence value, int start, int end) {
        // start and end are bounds on value, not on the builder. Out-of-range bounds throw
        // IndexOutOfBoundsException.
        builder.append(value, start, end);
        return this;
    }

    /**
     * <p>Closing this writer has no effect. </p>
     */
    public void close() {
    }

    /**
     * <p>Flushing this writer has no effect. </p>
     */
    public void flush() {
    }

    /**
     * <p>Write a String to the <code>StringBuilder</code>. </p>
     *
     * @param value The value to write
     */
    public void write(String value) {
        // A null string is dropped silently rather than written as "null".
        if (value != null) {
            builder.append(value);
        }
    }

    /**
     * <p>Write a portion of a character array to the <code>StringBuilder</code>. </p>
     *
     * @param value  The value to write
     * @param offset The index of the first character
     * @param length The number of characters to write
     */
    public void write(char[] value, int offset, int length) {
        if (value != null) {
            // Writer.write(int) and write(char[]) route through here, so this is the single array
            // path.
            builder.append(value, offset, length);
        }
    }

    /**
     * <p>Return the text written so far. </p>
     *
     * @return The contents of the underlying <code>StringBuilder</code>
     */
    public String toString() {
        // Returns a snapshot. Because close does nothing, writing can continue and later calls
        // will include the new text.
        return builder.toString();
    }

}
