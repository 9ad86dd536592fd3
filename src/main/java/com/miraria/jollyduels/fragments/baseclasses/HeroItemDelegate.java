package com.miraria.jollyduels.fragments.baseclasses;

/**
 * Button callbacks for a hero entry. All are keyed by heroId except the info button.
 */
public interface HeroItemDelegate {

    void didPressAttackUpgradeButton(int heroId);

    void didPressBuyHeroButton(int heroId);

    void didPressProduceUpgradeButton(int heroId);

    void didPressInfoButton();

}
