/*
 * Single-method interface for any object that supplies a String through getText.
 */
package o;

public interface TextProvider {

    String getText();

}
