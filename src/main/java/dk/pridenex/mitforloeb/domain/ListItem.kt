package dk.pridenex.mitforloeb.domain

/**
 * A plain list row that shows only a title.
 */
class ListItem {
    var title: String = ""
}
