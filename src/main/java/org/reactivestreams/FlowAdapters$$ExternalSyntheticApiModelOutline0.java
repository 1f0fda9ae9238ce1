/*
 * Forwards isDone checks for six RxJava stage subscriber and observer types through static
 * overloads of one method m, each returning its argument's own isDone result unchanged.
 */
package org.reactivestreams;

import io.reactivex.rxjava3.internal.jdk8.FlowableFirstStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableLastStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableSingleStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.ObservableFirstStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableLastStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableSingleStageObserver;

public final class FlowAdapters$$ExternalSyntheticApiModelOutline0 {
    /**
     * The compiler picks the overload from the argument's declared type, and a null argument
     * throws NullPointerException at the call.
     */
    public static boolean m(FlowableFirstStageSubscriber obj) {
        return obj.isDone();
    }

    public static boolean m(FlowableLastStageSubscriber obj) {
        return obj.isDone();
    }

    public static boolean m(FlowableSingleStageSubscriber obj) {
        return obj.isDone();
    }

    public static boolean m(ObservableFirstStageObserver obj) {
        return obj.isDone();
    }

    public static boolean m(ObservableLastStageObserver obj) {
        return obj.isDone();
    }

    /**
     * This is the same forwarding, applied to the single-value Observable observer.
     */
    public static boolean m(ObservableSingleStageObserver obj) {
        return obj.isDone();
    }
}
