/*
 * Supplies the three health pages and their tab titles: position 0 is food, 1 is exercise, and any
 * other position, in practice 2, is medicine. getItem returns a new fragment each time a page must
 * be created.
 */
package dk.pridenex.mitforloeb.modules.health

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import dk.pridenex.mitforloeb.modules.health.exercise.ExerciseEntriesFragment
import dk.pridenex.mitforloeb.modules.health.food.FoodEntriesFragment
import dk.pridenex.mitforloeb.modules.health.medicine.MedicineEntriesFragment

/**
 * The pages belong to the given manager, the pager fragment's child manager.
 */
class HealthPagerAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return FoodEntriesFragment()
            1 -> return ExerciseEntriesFragment()
        }
        return MedicineEntriesFragment()
    }

    override fun getCount(): Int {
        // Fixed at three, so the pager only requests positions 0 to 2.
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        when (position) {
            0 -> return "Kalk- og D-vitamin"
            1 -> return "Motion"
        }
        return "Medicin"
    }
}
