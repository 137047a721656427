/*
 * A function of one argument, callable with call syntax through operator invoke.
 */
package app.functional

interface UnaryFunction<in P1 : Any?, out R : Any?> : Function<R> {

    operator fun invoke(
        arg: P1,
    ): R
}
