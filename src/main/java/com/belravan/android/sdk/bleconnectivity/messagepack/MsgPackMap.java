/*
 * Serves both encoding and decoding. To encode, addToMap appends alternating keys and values to
 * content, and pack passes them to MsgPacker in insertion order. To decode, unpack runs
 * MsgUnpacker over the bytes and walks the result through the start, end and create callbacks,
 * which fill data with String keys, nested Hashtables for maps and ArrayLists for arrays. During
 * that walk childList is a stack of open containers: start pushes, end pops the innermost into its
 * parent or into data, and create adds to whatever is on top.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class MsgPackMap extends BaseMsgPackObj {
    private static final String TAG = MsgPackMap.class.getSimpleName();

    /**
     * Decoded top-level entries keyed by String. unpack adds to this table without clearing it, so
     * repeated calls merge and later keys overwrite earlier ones.
     */
    private Hashtable data;
    /**
     * The last element is the innermost open container, the one that receives create values.
     */
    private ArrayList childList;

    /**
     * content becomes a list only when createNative is true, and addToMap and pack need that list;
     * without it they throw NullPointerException.
     */
    public MsgPackMap(boolean createNative){
        data = new Hashtable();
        if(createNative)
            pointer = createNativeMap();
        childList = new ArrayList();
    }

    /**
     * Decoded entries land in the given table. content stays null, so this instance supports
     * decoding and getData only.
     */
    public MsgPackMap(Hashtable data){
        this.data = data;
        childList = new ArrayList();
    }

    /**
     * Keys are not checked, so adding the same key twice packs both pairs.
     */
    public void addToMap(BaseMsgPackObj key, BaseMsgPackObj value) {
        addToNativeMap(key, value);
    }


    public void addToMap(String key, BaseMsgPackObj value) {
        addToNativeMap(new MsgPackString(key), value);
    }


    @Override
    public byte[] pack() {
        return packNative();
    }


    /**
     * Returns data even when decoding fails, which then holds the previous contents, or nothing on
     * a new instance.
     */
    @Override
    public Hashtable unpack(byte[] bytes) {
        unpackNative(bytes);
        return getData();
    }

    public Hashtable getData(){
        return data;
    }

    public void startChildMap(){
        Hashtable newChild = new Hashtable();
        childList.add(newChild);
    }

    /**
     * Pops the innermost container. Under a map parent it is stored at key; under an array parent
     * it is appended and key is ignored; as the outermost it goes into data at key and the stack
     * empties. For {"a":{"b":1}}, startChildMap pushes H, createKeyValuePair puts b=1 into H, and
     * this call stores H in data as "a". An empty stack does nothing, and exceptions are
     * swallowed.
     */
    public void endChildMap(byte[] key){
        try {
            // Key bytes are decoded with the platform default charset.
            String keyStr = new String(key);
            if(childList.size() > 1){
                Object parent = childList.get(childList.size()-2);
                if(parent instanceof Hashtable){
                    ((Hashtable) parent).put(keyStr, childList.get(childList.size()-1));
                } else if(parent instanceof ArrayList){
                    ((ArrayList) parent).add(childList.get(childList.size()-1));
                }
                childList.remove(childList.size()-1);
            }
            else if(childList.size() == 1){
                data.put(keyStr, childList.get(childList.size()-1));
                childList.clear();
            }
        } catch (Exception e){
        }
    }

    /**
     * Stores the value in the innermost container when that is a Hashtable, or in data when no
     * container is open. If the innermost is an ArrayList nothing is stored; array items go
     * through createArrayChildItem.
     */
    public void createKeyValuePair(byte[] key, int value)
    {
        try {
            String keyStr = new String(key);
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof Hashtable)
                    ((Hashtable) currObj).put(keyStr, value);
            } else {
                data.put(keyStr, value);
            }
        } catch (Exception e){
        }
    }

    public void createKeyValuePair(byte[] key, byte[] value) {
        try {
            String keyStr = new String(key);
            String valStr = new String(value);
            if (childList.size() > 0) {
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof Hashtable)
                    ((Hashtable) currObj).put(keyStr, valStr);
            } else {
                data.put(keyStr, valStr);
            }
        } catch (Exception e){
        }
    }

    public void createKeyValuePair(byte[] key, long value)
    {
        try {
            String keyStr = new String(key);
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof Hashtable)
                    ((Hashtable) currObj).put(keyStr, value);
            } else {
                data.put(keyStr, value);
            }
        } catch (Exception e){
        }
    }

    /**
     * Any nonzero val is stored as Boolean true, and zero as false.
     */
    public void createKeyValuePairBool(byte[] key, int val){
        try {
            String keyStr = new String(key);
            if (childList.size() > 0) {
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof Hashtable)
                    ((Hashtable) currObj).put(keyStr, val==0?false:true);
            } else {
                data.put(keyStr, val==0?false:true);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Raw bytes are stored as a ByteArrayInputStream rather than a String, so readers of data get
     * a stream.
     */
    public void createKeyValuePairRaw(byte[] key, byte[] value, int len) {
        try {
            String keyStr = new String(key);
            ByteArrayInputStream ba = new ByteArrayInputStream(value);
            if (childList.size() > 0) {
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof Hashtable)
                    ((Hashtable) currObj).put(keyStr, ba);
            } else {
                data.put(keyStr, ba);
            }
        } catch (Exception e){
        }
    }

    private boolean checkForNonAscii(byte[] value){
        boolean ret =false;
        for(int i=0; i<value.length; i++){
            if(value[i] < 0 || value[i] > 127){
                ret = true;
                break;
            }
        }   return ret;
    }

    /**
     * endChildArray must follow the list's items; until it runs, later values keep landing in this
     * list.
     */
    public void startChildArray(){
        ArrayList newList = new ArrayList();
        childList.add(newList);
    }

    /**
     * Follows the same popping rules as endChildMap. For {"l":[1,"x"]}, the list [1, "x"] ends up
     * in data under "l".
     */
    public void endChildArray(byte[] key){

        try {
            String keyStr = new String(key);
            if(childList.size() > 1){
                Object parent = childList.get(childList.size()-2);
                if(parent instanceof Hashtable){
                    ((Hashtable) parent).put(keyStr, childList.get(childList.size()-1));
                } else if(parent instanceof ArrayList){
                    ((ArrayList) parent).add(childList.get(childList.size()-1));
                }
                childList.remove(childList.size()-1);
            }
            else if(childList.size() == 1){
                data.put(keyStr, childList.get(childList.size()-1));
                childList.clear();
            }
        } catch (Exception e){
        }
    }

    /**
     * Appends only when the innermost container is an ArrayList; with no open container the item
     * is not stored.
     */
    public void createArrayChildItem(int value){
        try {
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof ArrayList){
                    ((ArrayList) currObj).add(value);
                }
            }
        } catch (Exception e){
        }

    }

    public void createArrayChildItem(long value){
        try {
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof ArrayList){
                    ((ArrayList) currObj).add(value);
                }
            }
        } catch (Exception e){
        }
    }

    public void createArrayChildItem(byte[] value){
        try {
            String valStr = new String(value);
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof ArrayList){
                    ((ArrayList) currObj).add(valStr);
                }
            }
        } catch (Exception e){
        }
    }

    public void createArrayChildItemBool(int val){
        try {
            if(childList.size() > 0){
                Object currObj = childList.get(childList.size()-1);
                if(currObj instanceof ArrayList){
                    ((ArrayList) currObj).add(val==0?false:true);
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * content is a flat list of key, value, key, value, so its size is twice the entry count.
     */
    private long createNativeMap() {
        content = new ArrayList();
        return 0;
    }

    private void addToNativeMap(BaseMsgPackObj key, BaseMsgPackObj value) {
        ((ArrayList) content).add(key);
        ((ArrayList) content).add(value);
    }

    /**
     * Writes a header for size/2 entries, then every key and value in insertion order; 4 pairs
     * start with 0x84. init rejects 0 entries and 127 or more, so such a map packs to null: out
     * stays null and getBytes returns nothing.
     */
    private byte[] packNative() {
        MsgPacker packer = new MsgPacker();
        packer.init(((ArrayList) content).size() / 2);
        for (Object entry : (ArrayList) content) {
            packer.append((BaseMsgPackObj) entry);
        }
        return packer.getBytes();
    }

    /**
     * Decodes a map with MsgUnpacker and hands its entries to the callbacks above.
     *
     * @return the number of entries in the map, or 0 if the bytes are not a map
     */
    private long unpackNative(byte[] bytes) {
        // MsgUnpacker parses the bytes up front. If it errors, or the top value is not a map, the
        // error is logged and data is left unchanged.
        MsgUnpacker unpacker = new MsgUnpacker(bytes);
        if (unpacker.didIError() || !(unpacker.getValue() instanceof Hashtable)) {
            Log.e(TAG, "unpack error, " + (unpacker.didIError() ? unpacker.getError().getMessage() : "not a map"));
            return 0;
        }
        unpackEntries((Hashtable) unpacker.getValue());
        return data.size();
    }

    private void unpackEntries(Hashtable entries) {
        for (Object entry : entries.entrySet()) {
            // Keys and values arrive wrapped in MsgUnpacker, and String.valueOf turns any key into
            // text, so an integer key 5 becomes "5". Hashtable iteration order is unspecified, so
            // entries are not visited in wire order.
            Object key = ((MsgUnpacker) ((Map.Entry) entry).getKey()).getValue();
            unpackValue(String.valueOf(key).getBytes(), ((MsgUnpacker) ((Map.Entry) entry).getValue()).getValue());
        }
    }

    // a map entry's value (key != null) or an array item (key == null)
    private void unpackValue(byte[] key, Object value) {
        // Containers are pushed before recursing and popped after, so nested values land in them.
        // A null key marks an array item; such a container then ends with an empty key, which an
        // array parent ignores.
        if (value instanceof Hashtable) {
            startChildMap();
            unpackEntries((Hashtable) value);
            endChildMap(key == null ? new byte[0] : key);
        } else if (value instanceof ArrayList) {
            startChildArray();
            for (Object item : (ArrayList) value) {
                unpackValue(null, ((MsgUnpacker) item).getValue());
            }
            endChildArray(key == null ? new byte[0] : key);
        } else if (value instanceof ByteArrayInputStream) {
            // available() on a ByteArrayInputStream is the count of unread bytes, so raw takes all
            // that remain and the read drains the stream.
            byte[] raw = new byte[((ByteArrayInputStream) value).available()];
            ((ByteArrayInputStream) value).read(raw, 0, raw.length);
            if (key == null) {
                createArrayChildItem(raw);
            } else {
                createKeyValuePairRaw(key, raw, raw.length);
            }
        } else if (value instanceof Integer) {
            if (key == null) {
                createArrayChildItem(((Integer) value).intValue());
            } else {
                createKeyValuePair(key, ((Integer) value).intValue());
            }
        } else if (value instanceof Long) {
            if (key == null) {
                createArrayChildItem(((Long) value).longValue());
            } else {
                createKeyValuePair(key, ((Long) value).longValue());
            }
        } else if (value instanceof String) {
            if (key == null) {
                createArrayChildItem(((String) value).getBytes());
            } else {
                createKeyValuePair(key, ((String) value).getBytes());
            }
        } else if (value instanceof Boolean) {
            // Booleans pass as 1 or 0 and become Boolean again in the Bool callbacks. A value of
            // any type not tested here matches no branch and is left out of data.
            int val = ((Boolean) value).booleanValue() ? 1 : 0;
            if (key == null) {
                createArrayChildItemBool(val);
            } else {
                createKeyValuePairBool(key, val);
            }
        }
    }
}
