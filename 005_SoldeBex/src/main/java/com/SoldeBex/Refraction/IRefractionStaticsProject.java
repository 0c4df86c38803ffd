package com.SoldeBex.Refraction;

public interface IRefractionStaticsProject
{
}
