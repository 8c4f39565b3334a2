/*
 * Serializable holder of one string with a getter and setter.
 */
package net.hockeyapp.android.c;

import java.io.Serializable;

public class a_2 implements Serializable {
    /**
     * Null until a(String) assigns it.
     */
    private String a;

    public a_2() {
    }

    public String a() {
        return this.a;
    }

    public void a(String value) {
        this.a = value;
    }
}
