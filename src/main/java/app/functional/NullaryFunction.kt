/*
 * A function of no arguments, callable with call syntax through operator invoke.
 */
package app.functional

interface NullaryFunction<out R : Any?> : Function<R> {

    operator fun invoke(
        ): R
}
