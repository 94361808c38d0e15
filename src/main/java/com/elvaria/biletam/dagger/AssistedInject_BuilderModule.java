/*
 * Dagger module that binds three view-model factory interfaces to their assisted-factory
 * implementations. Code that injects CategoryViewModel.Factory, CityViewModel.Factory or
 * ViewTicketViewModel.Factory receives the matching _AssistedFactory class.
 */
package com.elvaria.biletam.dagger;

import com.elvaria.biletam.ui.category.CategoryViewModel;
import com.elvaria.biletam.ui.category.CategoryViewModel_AssistedFactory;
import com.elvaria.biletam.ui.city.CityViewModel;
import com.elvaria.biletam.ui.city.CityViewModel_AssistedFactory;
import com.elvaria.biletam.ui.ticket.ViewTicketViewModel;
import com.elvaria.biletam.ui.ticket.ViewTicketViewModel_AssistedFactory;

import dagger.Binds;

@dagger.Module
public abstract class AssistedInject_BuilderModule {
  private AssistedInject_BuilderModule() {
  }

  @Binds
  abstract CategoryViewModel.Factory bind_com_elvaria_biletam_ui_category_CategoryViewModel(
      CategoryViewModel_AssistedFactory impl);

  @Binds
  abstract CityViewModel.Factory bind_com_elvaria_biletam_ui_city_CityViewModel(
      CityViewModel_AssistedFactory impl);

  @Binds
  abstract ViewTicketViewModel.Factory bind_com_elvaria_biletam_ui_ticket_ViewTicketViewModel(
      ViewTicketViewModel_AssistedFactory impl);
}
