/*
 * Function object that turns a race word into its display form through the shared capitalized
 * helper.
 */
package wyvern.client.dialogs

import wyvern.client.util.capitalized

internal object CapitalizeRaceWord : (String) -> CharSequence {
    override fun invoke(race: String): CharSequence = race.capitalized()
}
