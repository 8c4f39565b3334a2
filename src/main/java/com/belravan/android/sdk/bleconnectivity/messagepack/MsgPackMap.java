package com.belravan.android.sdk.bleconnectivity.messagepack;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class MsgPackMap extends BaseMsgPackObj {

    private Hashtable data;
    private ArrayList childList;

    public MsgPackMap(boolean createNative){
        data = new Hashtable();
        if(createNative)
            pointer = createNativeMap();
        childList = new ArrayList();
    }

    public MsgPackMap(Hashtable data){
        this.data = data;
        childList = new ArrayList();
    }

    public void addToMap(com.belravan.android.sdk.bleconnectivity.messagepack.BaseMsgPackObj key, com.belravan.android.sdk.bleconnectivity.messagepack.BaseMsgPackObj value) {
        addToNativeMap(key, value);
    }


    public void addToMap(String key, BaseMsgPackObj value) {
        addToNativeMap(new MsgPackString(key), value);
    }


    @Override
    public byte[] pack() {
        return packNative();
    }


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

    public void endChildMap(byte[] key){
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

    public void startChildArray(){
        ArrayList newList = new ArrayList();
        childList.add(newList);
    }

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

    private native long createNativeMap();

    private native void addToNativeMap(BaseMsgPackObj key, BaseMsgPackObj value);

    private native byte[] packNative();

    private native long unpackNative(byte[] bytes);


    static {
        System.loadLibrary("messagepack");
    }
}
