/*
 * Adapts ShapeDataWrapper.mapValue to java.util.function.Function by casting each input to Integer
 * and passing it on. compose and andThen delegate to the interface defaults,
 * so chaining works like the interface's standard defaults.
 */
package com.ixlevia.telmelix.utils;


import java.util.function.Function;

public final /* synthetic */ class IntMapper implements Function {
    public final /* synthetic */ ShapeDataWrapper wrapper;

    public /* synthetic */ IntMapper(ShapeDataWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
       // A non-Integer argument fails the cast with ClassCastException before mapValue is reached.
       return wrapper.mapValue((Integer) obj);
    }

    @Override // java.util.function.Function
    public /* synthetic */ Function compose(Function function) {
        return Function.super.compose(function);
    }

    @Override // java.util.function.Function
    public /* synthetic */ Function andThen(Function function) {
        return Function.super.andThen(function);
    }
}
