/*
 * Keeps the 10 most recently pushed strings in an 11-slot array, and drainAll returns them oldest
 * first and then empties the buffer.
 */
package app.qos;

import java.util.ArrayList;
import java.util.List;

public class StringRingBuffer {
    public String[] buffer = new String[11];
    public int head;
    public int tail;
    public int readIndex;
    public boolean wrapped;
    public boolean empty;

    public StringRingBuffer() {
        this.head = 0;
        this.tail = 0;
        this.readIndex = 0;
        this.wrapped = false;
        this.empty = true;
    }

    /**
     * head is the next slot to write, tail the last one written, and readIndex the oldest entry
     * kept. E.g. after pushes s1 to s12, s12 sits in slot 0 and readIndex is 2, so slots 2 to 10
     * and then 0 hold s3 to s12.
     */
    public void push(String str) {
        this.buffer[this.head] = str;
        this.empty = false;
        this.tail = this.head;
        // Right after head wraps, the oldest entry moves forward by one slot.
        if (this.wrapped) {
            this.wrapped = false;
            this.readIndex++;
        } else {
            int start = this.readIndex;
            int current = this.head;
            if (start <= current) {
                int candidate = ((current + 1) - 10);
                if (candidate >= 0) {
                    this.readIndex = candidate;
                }
            } else {
                // With readIndex past head, the oldest slot becomes head + 2, e.g. head 1 gives 3;
                // a result of 11 is reset to 0 below.
                this.readIndex = ((current + 1) + 11) - 10;
            }
        }
        if (this.readIndex == 11) {
            this.readIndex = 0;
        }

        if (this.head == 10) {
            this.head = 0;
            this.wrapped = true;
        } else {
            this.head++;
        }
    }

    public List<String> drainAll() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (this.empty) {
            return arrayList;
        }
        int position = this.readIndex;
        int last = this.tail;
        // Reads straight from readIndex to tail, or across the end of the array when readIndex is
        // past tail; equal positions at 0 mean a single entry in slot 0.
        if (position < last) {
            while (position < this.tail + 1) {
                arrayList.add(this.buffer[position]);
                position++;
            }
        } else if (position > last) {
            while (position < 11) {
                arrayList.add(this.buffer[position]);
                position++;
            }
            for (int wrappedIndex = 0; wrappedIndex < this.tail + 1; wrappedIndex++) {
                arrayList.add(this.buffer[wrappedIndex]);
            }
        } else if (position == 0 && last == 0) {
            arrayList.add(this.buffer[0]);
        }
        // Resets head, tail, the read position and the wrap flag, and marks the buffer empty.
        this.head = 0;
        this.tail = 0;
        this.readIndex = 0;
        this.wrapped = false;
        this.empty = true;
        return arrayList;
    }
}
