/*
 * Exposes one shared constant: a singleton list holding a Scheduler built with 0.
 */
package unnamed;

public interface ConstantHolder {
    SharedHolder defaultScheduler = ImmutableList.singleton(new Scheduler(0));
}
