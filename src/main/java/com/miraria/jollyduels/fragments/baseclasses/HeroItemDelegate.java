package com.miraria.jollyduels.fragments.baseclasses;

/**
 * Button callbacks for a hero entry. All are keyed by heroId except the info button and the
 * choice of an owned hero, which the adapter has already moved to the top of the list.
 */
public interface HeroItemDelegate {

    void didPressAttackUpgradeButton(int heroId);

    void didPressBuyHeroButton(int heroId);

    void didPressProduceUpgradeButton(int heroId);

    void didPressInfoButton();

    void didChooseHero();

}
