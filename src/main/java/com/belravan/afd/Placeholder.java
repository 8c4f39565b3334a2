/*
 * Declares an empty package-private class with no members.
 */
package com.belravan.afd;

class Placeholder {

}
