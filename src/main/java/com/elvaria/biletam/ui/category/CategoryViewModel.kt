/*
 * Supplies the category screen with the child categories of one parent and, on request, a single
 * category's details. The parent id is read from the saved-state handle once at construction, so
 * categories stays bound to that parent. The category value follows whatever id getCategory last
 * posted, because switchMap swaps the repository source each time. Instances are created through
 * the assisted Factory, which receives the handle for each creation.
 */
package com.elvaria.biletam.ui.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.elvaria.biletam.data.Category
import com.elvaria.biletam.data.CategoryInfo
import com.elvaria.biletam.data.CategoryRepository
import com.elvaria.biletam.utils.AssistedSavedStateViewModelFactory
import com.squareup.inject.assisted.Assisted
import com.squareup.inject.assisted.AssistedInject

class CategoryViewModel @AssistedInject constructor(
        private val repository: CategoryRepository,
        @Assisted private val savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Throws if the pid is missing from the saved state.
     */
    private val pid: Int = savedStateHandle.get(CategoryActivity.REQUEST_EXTRA_PID)!!

    /**
     * Acts as the trigger for the switchMap below, and holds nothing until getCategory is called.
     */
    private val categoryId = MutableLiveData<Int>()
    val categories: LiveData<List<CategoryInfo>> = repository.getInfoByParentId(pid)
    val category: LiveData<Category> = Transformations.switchMap(categoryId) { value -> repository.getById(value) }

    fun getCategory(value: Int) {
        // postValue may be called from any thread, and the new id is applied later on the main
        // thread.
        categoryId.postValue(value)
    }

    @AssistedInject.Factory
    interface Factory : AssistedSavedStateViewModelFactory<CategoryViewModel> {
        override fun create(savedStateHandle: SavedStateHandle): CategoryViewModel
    }
}
