package wyvern.client.dialogs

import wyvern.client.util.capitalized

internal object CharChooserCharListCharListCellRendererGetListCellRendererComponentRaceClosure : (String) -> CharSequence {
    override fun invoke(race: String): CharSequence = race.capitalized()
}
