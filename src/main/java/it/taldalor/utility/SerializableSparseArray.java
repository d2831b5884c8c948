/*
 * A SparseArray that can go through Java serialization by writing its entries as key and value
 * pairs.
 */
package it.taldalor.utility;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable{

    private static final long serialVersionUID=824056059663678000l;

    public SerializableSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    public SerializableSparseArray() {
        super();
    }

    /**
     * Each entry becomes an Object[]{key, value}, and all entries are written as one array object,
     * so every value must itself be serializable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{
        final int N = size();
        Object elements[] = new Object[N];
        for(int i = N-1; i >= 0; --i){
            elements[i] = new Object[]{keyAt(i), valueAt(i)};
        }
        out.writeObject(elements);
    }

    /**
     * SparseArray is not Serializable, so its no-arg constructor runs first and leaves the array
     * empty. Pairs are then appended from the highest index down, and append falls back to a
     * sorted insert when a key is not above the last one, so key order is restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        Object elements[] = (Object[])in.readObject();
        for(int i = elements.length-1; i >= 0; --i){
            Object[] reference = (Object[])elements[i];
            append((Integer)reference[0], (E)reference[1]);
        }
    }
}
