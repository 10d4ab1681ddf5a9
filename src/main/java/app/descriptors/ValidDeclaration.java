/*
 * Declaration subtype whose isValid always returns true; subclasses inherit it unchanged.
 */
package app.descriptors;

public abstract class ValidDeclaration extends Declaration {
    @Override
    public boolean isValid() {
        return true;
    }
}
