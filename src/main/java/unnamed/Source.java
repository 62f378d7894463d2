package unnamed;

/**
 * Single-method source that hands its items to the subscribed observer. It can be written as a
 * lambda.
 */
@FunctionalInterface
public interface Source<T>{
    void subscribe(Observer<? super T> observer);
}
