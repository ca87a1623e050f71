package dk.pridenex.mitforloeb.modules.my_data.list

/**
 * Asks the screen to reload its view model after a change made elsewhere, e.g. in the filter.
 */
interface ViewModelCallBack {
    fun notifyViewModel()
}
