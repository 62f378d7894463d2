package unnamed;

import io.reactivex.rxjava3.core.Observer;

/**
 * Single-method source that hands its items to the subscribed observer. It can be written as a
 * lambda.
 */
@FunctionalInterface
public interface Source<T>{
    void subscribe(Observer<? super T> observer);
}
