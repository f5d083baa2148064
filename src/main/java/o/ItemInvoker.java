/*
 * Holds a shared lock object and a mutable static counter.
 */
package o;

public class ItemInvoker
{
    public static final Object LOCK = new Object();
    public static int counter = 0;

}
