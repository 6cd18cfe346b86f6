/*
 * Wraps a name in double quotes, turning abc into "abc".
 */
package fleet.codecache

internal object QuotedNameTransform : (String) -> CharSequence {
  override fun invoke(name: String): CharSequence =
    """"${name}""""
}
