/*
 * One-method conversion from any nullable value to another.
 */
package o5

/** Maps one value to another. */
interface Mapper {
    fun map(input: Any?): Any?
}
